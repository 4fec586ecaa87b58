package com.quanetia.patch.handler;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.patch.bean.Conn;
import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.ExecUtils;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackUpHandler implements CommandHandler {

    private static final Logger log = LoggerFactory.getLogger(BackUpHandler.class);

    public static final String DB_TYPE_POSTGRESQL = "postgresql";
    public static final String DB_TYPE_MYSQL = "mysql";
    public static final String DB_TYPE_SQLSERVER = "sqlserver";
    public static final String DB_TYPE_ORACLE = "oracle";

    @Override
    public void exec(ParamsBean params, Object... args) {
        log.info("获取数据库类型");
        String type = ConfigUtils.getIniValue("options", "dbtype", DB_TYPE_POSTGRESQL);
        log.info("获取启动参数");
        JSONObject boot_params = ExecUtils.getNParams();
        log.info("根据数据库类型执行相应的备份方法");
        boolean done = true;

        if(type.equals(DB_TYPE_POSTGRESQL)){
            log.info("备份postgreSQL数据库");
            done = backUpPostgreSQL(boot_params);
        }else if(type.equals(DB_TYPE_MYSQL)){
            log.info("备份MySQL数据库");
            done = backUpMySQL(boot_params);
        }else if(type.equals(DB_TYPE_SQLSERVER)){
            log.info("备份SQLServer数据库");
            done = backUpSQLServer(boot_params);
        }else if(type.equals(DB_TYPE_ORACLE)){
            log.info("备份oracle数据库");
            done = backUpOracle(boot_params);
        }
        // 备份失败时不继续升级
        if(!done){
            throw new IllegalStateException("backup " + type + " failed");
        }
    }

    // 日志中隐藏数据库密码
    private String maskPwd(String cmd, JSONObject boot_params){
        return StringUtils.replace(cmd, boot_params.getString("db_pwd"), "******");
    }

    private boolean backUpPostgreSQL(JSONObject boot_params){
        String dbFile = ExecUtils.appendDQ(new StringBuilder(String.valueOf(ConfigUtils.getRootPath())).append("/backup/backupSQL.psql").toString());
        StringBuffer cmd = new StringBuffer();
        cmd.append("cmd /c cd ..\\service\\zkpostgre\\bin && pg_dump -c ").append("\"");
        cmd.append(new StringBuilder("host=").append(boot_params.getString("db_host")).toString());
        cmd.append(new StringBuilder(" port=").append(boot_params.getString("db_port")).toString());
        cmd.append(new StringBuilder(" user=").append(boot_params.getString("db_username")).toString());
        cmd.append(new StringBuilder(" password='").append(boot_params.getString("db_pwd")).append("'").toString());
        cmd.append(new StringBuilder(" dbname=").append(boot_params.getString("db_name")).toString());
        cmd.append(new StringBuilder("\" > ").append(dbFile).toString());

        try {
            log.info(new StringBuilder("cmd: ").append(maskPwd(cmd.toString(), boot_params)).toString());
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);
            return true;
        } catch (Exception e) {
            log.error("backup postgreSQL error", e);
            return false;
        }
    }

    private boolean backUpMySQL(JSONObject boot_params){
        String dbFile = ExecUtils.appendDQ(new StringBuilder(String.valueOf(ConfigUtils.getRootPath())).append("/backup/backupSQL.sql").toString());
        StringBuffer cmd = new StringBuffer();
        cmd.append("cmd /c mysqldump");
        cmd.append(new StringBuilder(" -h").append(boot_params.getString("db_host")).toString());
        cmd.append(new StringBuilder(" -P").append(boot_params.getString("db_port")).toString());
        cmd.append(new StringBuilder(" -u").append(boot_params.getString("db_username")).toString());
        cmd.append(new StringBuilder(" -p").append(boot_params.getString("db_pwd")).toString());
        cmd.append(new StringBuilder(" ").append(boot_params.getString("db_name")).toString());
        cmd.append(new StringBuilder(" > ").append(dbFile).toString());
        try {
            log.info(new StringBuilder("cmd: ").append(maskPwd(cmd.toString(), boot_params)).toString());
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);
            return true;
        } catch (Exception e) {
            log.error("backup postgreSQL error", e);
            return false;
        }
    }

    private boolean backUpSQLServer(JSONObject boot_params){
        String dbFile = new StringBuilder(String.valueOf(ConfigUtils.getRootPath())).append("/backup/backupSQL.sql").toString();
        StringBuffer cmd = new StringBuffer();
        cmd.append("cmd /c sqlcmd");
        cmd.append(new StringBuilder(" -S ").append(boot_params.getString("db_host")).toString());
        cmd.append(new StringBuilder(" -U ").append(boot_params.getString("db_username")).toString());
        cmd.append(new StringBuilder(" -P ").append(boot_params.getString("db_pwd")).toString());
        cmd.append(new StringBuilder(" -Q ").append("\"").append("backup database [").append(boot_params.getString("db_name")).toString());
        cmd.append(new StringBuilder("] to disk='").append(dbFile).append("'\"").toString());
        try {
            log.info(new StringBuilder("cmd: ").append(maskPwd(cmd.toString(), boot_params)).toString());
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);
            return true;
        } catch (Exception e) {
            log.error("backup postgreSQL error", e);
            return false;
        }
    }

    private boolean backUpOracle(JSONObject boot_params){
        Conn con = null;
        try{
            String dbFilePath = new StringBuilder(String.valueOf(ConfigUtils.getRootPath())).append("/backup/").toString();
            String dbFileName = "backupSQL.dmp";
            String logName = dbFileName.replaceAll(".dmp", ".log");

            con = new Conn(DB_TYPE_ORACLE);
            Connection conn = con.getConn("0","");

            //创建导出目录
            Statement statement = conn.createStatement();
            statement.execute(new StringBuilder("create or replace directory directory_inbio as '").append(dbFilePath).append("'").toString());

            StringBuffer cmd = new StringBuffer();
            cmd.append("cmd /c expdp ");
            cmd.append(boot_params.getString("db_username")).append("/").append(boot_params.getString("db_pwd"));
            cmd.append(new StringBuilder(" @").append(boot_params.getString("db_name")).toString());
            cmd.append(new StringBuilder(" schemas=").append(boot_params.getString("db_username")).toString());
            cmd.append(new StringBuilder(" dumpfile=").append(dbFileName).toString());
            cmd.append(new StringBuilder(" logfile=").append(logName).toString());
            cmd.append(" directory=").append("directory_inbio");

            log.info(new StringBuilder("cmd: ").append(maskPwd(cmd.toString(), boot_params)).toString());
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);

        } catch (Exception e) {
            log.error("backup oracle error", e);
            return false;
        }finally {
            if(con!=null){
                con.close();
            }
        }

        return true;
    }

    public static BackUpHandler getInstance(){
        return new BackUpHandler();
    }
}
