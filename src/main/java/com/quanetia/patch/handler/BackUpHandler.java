/*
 * Backs up the database before an upgrade. The database type comes from the ini "options" section,
 * defaulting to postgresql, and the connection values come from ExecUtils.getNParams(). The
 * matching dump tool runs through a Windows cmd shell and writes into the backup folder under the
 * root path. Each backup method returns false on any exception, and exec turns that into an
 * IllegalStateException. Commands are logged only after the password is masked.
 */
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

    /**
     * These strings are the dbtype values exec recognises; any other value runs no backup.
     */
    public static final String DB_TYPE_POSTGRESQL = "postgresql";
    public static final String DB_TYPE_MYSQL = "mysql";
    public static final String DB_TYPE_SQLSERVER = "sqlserver";
    public static final String DB_TYPE_ORACLE = "oracle";

    @Override
    public void exec(ParamsBean params, Object... args) {
        log.info("获取数据库类型");
        String type = ConfigUtils.getIniValue("options", "dbtype", DB_TYPE_POSTGRESQL);
        log.info("获取启动参数");
        // Keys read from it: db_host, db_port, db_username, db_pwd and db_name.
        JSONObject boot_params = ExecUtils.getNParams();
        log.info("根据数据库类型执行相应的备份方法");
        // Starts true, so an unrecognised type falls through without throwing.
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
            // The message carries the type, e.g. "backup mysql failed".
            throw new IllegalStateException("backup " + type + " failed");
        }
    }

    // 日志中隐藏数据库密码
    private String maskPwd(String cmd, JSONObject boot_params){
        // Replaces every occurrence of the password text and only affects the logged copy; the
        // executed string keeps the real password. A null password leaves the text unchanged.
        return StringUtils.replace(cmd, boot_params.getString("db_pwd"), "******");
    }

    private boolean backUpPostgreSQL(JSONObject boot_params){
        // The path goes through ExecUtils.appendDQ before it is used as the redirect target.
        String dbFile = ExecUtils.appendDQ(ConfigUtils.getRootPath() + "/backup/backupSQL.psql");
        StringBuffer cmd = new StringBuffer();
        // The relative cd ties this to the current working directory; -c makes the dump include
        // drop statements, and all settings go in one quoted connection string with the password
        // single-quoted inside it.
        cmd.append("cmd /c cd ..\\service\\zkpostgre\\bin && pg_dump -c ").append("\"");
        cmd.append("host=" + boot_params.getString("db_host"));
        cmd.append(" port=" + boot_params.getString("db_port"));
        cmd.append(" user=" + boot_params.getString("db_username"));
        cmd.append(" password='" + boot_params.getString("db_pwd") + "'");
        cmd.append(" dbname=" + boot_params.getString("db_name"));
        cmd.append("\" > " + dbFile);

        try {
            log.info("cmd: " + maskPwd(cmd.toString(), boot_params));
            // Success means only that execCmd did not throw; its output is logged for reference.
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);
            return true;
        } catch (Exception e) {
            log.error("backup postgreSQL error", e);
            return false;
        }
    }

    private boolean backUpMySQL(JSONObject boot_params){
        String dbFile = ExecUtils.appendDQ(ConfigUtils.getRootPath() + "/backup/backupSQL.sql");
        StringBuffer cmd = new StringBuffer();
        cmd.append("cmd /c mysqldump");
        cmd.append(" -h" + boot_params.getString("db_host"));
        cmd.append(" -P" + boot_params.getString("db_port"));
        cmd.append(" -u" + boot_params.getString("db_username"));
        // mysqldump takes an inline password only when attached to -p with no space.
        cmd.append(" -p" + boot_params.getString("db_pwd"));
        cmd.append(" " + boot_params.getString("db_name"));
        cmd.append(" > " + dbFile);
        try {
            log.info("cmd: " + maskPwd(cmd.toString(), boot_params));
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);
            return true;
        } catch (Exception e) {
            log.error("backup postgreSQL error", e);
            return false;
        }
    }

    private boolean backUpSQLServer(JSONObject boot_params){
        // BACKUP DATABASE ... TO DISK is carried out by the database server, so this path is used
        // as the server resolves it.
        String dbFile = ConfigUtils.getRootPath() + "/backup/backupSQL.sql";
        StringBuffer cmd = new StringBuffer();
        cmd.append("cmd /c sqlcmd");
        cmd.append(" -S " + boot_params.getString("db_host"));
        cmd.append(" -U " + boot_params.getString("db_username"));
        cmd.append(" -P " + boot_params.getString("db_pwd"));
        // Brackets let the database name hold characters that are not valid in a plain identifier.
        cmd.append(" -Q \"backup database [" + boot_params.getString("db_name"));
        cmd.append("] to disk='" + dbFile + "'\"");
        try {
            log.info("cmd: " + maskPwd(cmd.toString(), boot_params));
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
            String dbFilePath = ConfigUtils.getRootPath() + "/backup/";
            String dbFileName = "backupSQL.dmp";
            // replaceAll treats ".dmp" as a regex, where the dot matches any character; here
            // "backupSQL.dmp" gives "backupSQL.log".
            String logName = dbFileName.replaceAll(".dmp", ".log");

            con = new Conn(DB_TYPE_ORACLE);
            // The connection is released in finally whether or not the export succeeds.
            Connection conn = con.getConn("0","");

            //创建导出目录
            Statement statement = conn.createStatement();
            // Must run before expdp: the directory object points Oracle at the backup folder, and
            // directory= below makes the dump and log files land there.
            statement.execute("create or replace directory directory_inbio as '" + dbFilePath + "'");

            StringBuffer cmd = new StringBuffer();
            cmd.append("cmd /c expdp ");
            cmd.append(boot_params.getString("db_username")).append("/").append(boot_params.getString("db_pwd"));
            cmd.append(" @" + boot_params.getString("db_name"));
            // Exporting the schema named after the login user limits the dump to that user's
            // objects.
            cmd.append(" schemas=" + boot_params.getString("db_username"));
            cmd.append(" dumpfile=" + dbFileName);
            cmd.append(" logfile=" + logName);
            cmd.append(" directory=").append("directory_inbio");

            log.info("cmd: " + maskPwd(cmd.toString(), boot_params));
            String result = ExecUtils.execCmd(cmd.toString());
            log.info(result);

        } catch (Exception e) {
            // Any failure, including creating the directory object, yields false.
            log.error("backup oracle error", e);
            return false;
        }finally {
            if(con!=null){
                con.close();
            }
        }

        // Reached only when no exception was thrown above.
        return true;
    }

    public static BackUpHandler getInstance(){
        return new BackUpHandler();
    }
}
