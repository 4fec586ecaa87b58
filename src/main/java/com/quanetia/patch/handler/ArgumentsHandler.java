/*
 * Turns the program's argument array into a ParamsBean. No arguments means only the UI is
 * requested. Otherwise it reads the patch file, config file, ignore flag and init values from the
 * positions of their flags, then collects every recognised command token in argument order. Last,
 * it drops an init that has no version and adds the patch action when a patch file is known. Paths
 * without a ':' are resolved against the working directory.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.Command;
import com.quanetia.patch.bean.ParamsBean;

import org.apache.commons.lang3.StringUtils;

public class ArgumentsHandler{

    public static ArgumentsHandler getInstance(){
        return new ArgumentsHandler();
    }

    public ParamsBean convert(String[] args){
        ParamsBean params = new ParamsBean();

        //UI打开
        if(args == null || args.length <= 0){
            // A null or empty array sets only the UI flag; nothing else is parsed.
            params.setOpenUI(true);
            return params;
        }

        // 添加补丁文件名
        if(!Command.hasCommand(args[0])){
            // A leading token that is not a command is taken as the patch file, e.g. "p.zip"
            // becomes "<user.dir>/p.zip" while "D:\p.zip" is kept as given.
            params.setPatchFile(args[0].indexOf(":") == -1 ?
                    System.getProperty("user.dir") + "/" + args[0] : args[0]);
        }

        // 补丁文件
        int ret = hasCommand(args, Command.F, Command.FILE);
        // The value after the F or FILE flag overrides the positional patch file; it must exist
        // and must not itself be a command token.
        if (ret != -1 && args.length > ret + 1 && !Command.hasCommand(args[ret + 1])) {
            params.setPatchFile(args[ret+1].indexOf(":") == -1 ?
                    System.getProperty("user.dir") + "/" + args[ret + 1] : args[ret+1]);
        }

        // 全局配置文件路径
        ret = hasCommand(args, Command.C);
        if (ret != -1 && args.length > ret + 1 && !Command.hasCommand(args[ret + 1])) {
            params.setConfigFile(args[ret+1].indexOf(":") == -1 ?
                    System.getProperty("user.dir") + "/" + args[ret + 1] : args[ret+1]);
        }

        // 是否忽略文件版本校验
        ret = hasCommand(args, Command.IG);
        if(ret != -1){
            params.setIgnoreValidate(true);
        }

        // 初始化
        ret = hasCommand(args, Command.INIT);
        // Needs two tokens after INIT, taken as they are; a third becomes the arch unless it
        // starts with "-", otherwise the JVM's data model decides, with "64" giving "64" and
        // anything else, including absent, giving "32".
        if(ret != -1 && args.length > ret + 2){
            params.setProductCode(args[ret+1]);
            params.setVersion(args[ret+2]);
            if(args.length > ret+3 && !args[ret +3].startsWith("-")){
                params.setArch(args[ret+3]);
            }else{
                if("64".equals(System.getProperty("sun.arch.data.model"))){
                    params.setArch("64");
                }else{
                    params.setArch("32");
                }
            }
        }

        // commandList 操作列表
        for (int i = 0; i < args.length; i++) {
            // Repeated tokens are added once per occurrence.
            if(Command.hasCommand(args[i])){
                params.getCommands().add(Command.getCommand(args[i]));
            }
        }
        // -init 缺少产品编码或版本时不执行
        if(params.getVersion() == null){
            params.getCommands().remove(Command.INIT);
        }

        // 当存在补丁文件且没有明确的指定动作时，默认执行补丁动作
        if(StringUtils.isNotBlank(params.getPatchFile()) && (params.getCommands().indexOf(Command.F) == -1 && params.getCommands().indexOf(Command.FILE) == -1)){
            // E.g. args ["p.zip"] end with commands [F].
            params.getCommands().add(Command.F);
        }

        return params;
    }

    /**
     * Scans arguments in the outer loop, so the earliest position matching any of cmds wins
     * whatever their order; -1 for null, empty or no match.
     */
    private int hasCommand(String[] args, Command ...cmds){
        if(args != null && args.length > 0){
            for(int i=0; i<args.length; i++){
                for(Command command:cmds){
                    if(args[i].equals(command.getCmd())){
                        return i;
                    }
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
}
