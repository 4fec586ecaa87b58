/*
 * Opens a JDBC connection to one of four database types and records whether an attempt failed. The
 * type given at construction chooses the driver. getConn then either builds the URL and
 * credentials from the parameters returned by ExecUtils.getNParams or takes all three from a
 * comma-separated string. The connection is kept in the object so close can release it, and
 * getStatus reports the flag that getConn's error handling clears.
 */
package com.quanetia.patch.bean;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.patch.utils.ExecUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Conn {

    private static final Logger log = LoggerFactory.getLogger(Conn.class);
    /** 数据库类型 */
    public String dbtype = "";
    /** 连接结果 */
    boolean flag = true;
    /** 连接句柄 */
    Connection conn = null;

    /**
     * 参数构造器
     * @param dbtype
     */
    public Conn(String dbtype) {
        this.flag = true;
        this.dbtype = dbtype;
    }

    /**
     * 创建连接
     * @param form
     * @param urlStr
     * @return
     */
    public Connection getConn(String form,String urlStr) {
        try {
            String url = "";
            log.info("获取启动参数");
            // For form "0" the keys db_host, db_port, db_name, db_username and db_pwd are read
            // from this object.
            JSONObject params = ExecUtils.getNParams();
            // dbtype is trimmed and compared ignoring case, so " MySQL " picks the MySQL branch;
            // any other type leaves conn as it was, which is null on a first call.
            if(dbtype.trim().equalsIgnoreCase("postgresql")) {
                /** 获取PostgreSQL连接句柄 */
                Class.forName("org.postgresql.Driver").newInstance();
                if(form.equals("0")) {
                    url="jdbc:postgresql://" + params.getString("db_host") + ":" + params.getString("db_port") + "/" + params.getString("db_name");
                    conn = DriverManager.getConnection(url, params.getString("db_username"), params.getString("db_pwd"));
                }else {
                    // urlStr must be "url,user,password"; with fewer than three parts the array
                    // index throws outside the caught exceptions, and a comma inside any part
                    // shifts the fields.
                    String[] infoArray=urlStr.split(",");
                    conn = DriverManager.getConnection(infoArray[0],infoArray[1], infoArray[2]);
                }
            } else if(dbtype.trim().equalsIgnoreCase("mysql")) {
                /** 获取MySQL连接句柄 */
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                if(form.equals("0")) {
                    url="jdbc:mysql://" + params.getString("db_host") + ":" + params.getString("db_port") + "/" + params.getString("db_name");
                    conn = DriverManager.getConnection(url, params.getString("db_username"), params.getString("db_pwd"));
                }else {
                    String[] infoArray=urlStr.split(",");
                    conn = DriverManager.getConnection(infoArray[0],infoArray[1], infoArray[2]);
                }
            } else if(dbtype.trim().equalsIgnoreCase("sqlserver")) {
                /** 获取MicroSoft SQL Server连接句柄 */
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                if(form.equals("0")) {
                    url="jdbc:sqlserver://"+ params.getString("db_host") + ":" + params.getString("db_port") + ";DatabaseName=" + params.getString("db_name");
                    conn = DriverManager.getConnection(url, params.getString("db_username"), params.getString("db_pwd"));
                }else {
                    String[] infoArray=urlStr.split(",");
                    conn = DriverManager.getConnection(infoArray[0],infoArray[1], infoArray[2]);
                }
            } else if(dbtype.trim().equalsIgnoreCase("oracle")) {
                /** 获取Oracle连接句柄 */
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
                if(form.equals("0")) {
                    // The thin URL joins host, port and name with colons, e.g.
                    // jdbc:oracle:thin:@h:1521:d.
                    url="jdbc:oracle:thin:@"+ params.getString("db_host") + ":" + params.getString("db_port") + ":" + params.getString("db_name");
                    conn = DriverManager.getConnection(url, params.getString("db_username"), params.getString("db_pwd"));
                }else {
                    String[] infoArray=urlStr.split(",");
                    conn = DriverManager.getConnection(infoArray[0],infoArray[1], infoArray[2]);
                }
            }
        } catch (java.lang.InstantiationException e) {
            // Each caught failure clears flag and is logged, and getConn still returns conn, which
            // may be null or a connection left from an earlier call.
            flag = false;
            log.error("Cannot instantiate driver class", e);
        } catch (IllegalAccessException e) {
            flag = false;
            log.error("The driver class wrong connection pool configuration", e);
        } catch (ClassNotFoundException e) {
            flag = false;
            log.error("Unable to find a connection pool configuration of the driver class", e);
        } catch (SQLException e) {
            flag = false;
            log.error("To connect the specified database", e);
        }
        return conn;
    }

    /** 关闭连接 */
    public void close() {
        if (conn != null) {
            try {
                // A failure to close is logged without the exception and not rethrown, and conn
                // keeps its reference afterwards.
                conn.close();
            } catch (SQLException e) {
                log.error("Abnormal release of the database connection");
            }
        }
    }

    /**
     * 获取连接状态
     * @return
     */
    public boolean getStatus(){
        return this.flag;
    }
}
