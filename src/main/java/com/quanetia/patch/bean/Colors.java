/*
 * Holds the public static colours used by the UI and lets a properties file override them.
 * loadTheme reads Config/theme.properties under the root path, or Config/theme-<name>.properties
 * when patch_theme is set in the INI options. It writes each hex value found under a field's
 * lowercased name into that field. createFile goes the other way, writing every field's current
 * colour and its Comment text in the same key=hex format, so its output can be edited and loaded
 * back as a theme. Fields are found by reflection, so a new public static Color field takes part
 * in both without further code.
 */
package com.quanetia.patch.bean;

import com.quanetia.patch.annotation.Comment;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.FileUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Colors {

    private static final Logger log = LoggerFactory.getLogger(Colors.class);

    @Comment("主窗口内容区域背景")
    public static Color CONTENT_BG = new Color(0x6578bd);

    @Comment("主窗口底部区域背景")
    public static Color BOTTOM_BG = new Color(0x284251);

    @Comment("版本列表窗口底部区域背景")
    public static Color BOTTOM_V_BG = new Color(0x284251);

    @Comment("版本列表窗口内容区域背景")
    public static Color CONTENT_V_BG = new Color(0xa0b2f2);

    @Comment("版本列表窗口背景")
    public static Color UI_BG = new Color(0xa0b2f2);

    @Comment("圆角按钮背景")
    public static Color BUTTON_BG = new Color(0x292933);

    @Comment("圆角按钮鼠标经过背景")
    public static Color BUTTON_HOVER_BG = new Color(0x474b4f);

    @Comment("版本列表窗口圆角按钮背景")
    public static Color BUTTON_V_BG = new Color(0x2b7de9);

    @Comment("版本列表窗口圆角按钮鼠标经过背景")
    public static Color BUTTON_V_HOVER_BG = new Color(0xa0b2f2);

    @Comment("圆角按钮字体颜色")
    public static Color BUTTON_FG = new Color(0xffffff);

    @Comment("文本按钮字体颜色")
    public static Color LINK_FG = new Color(0x34e7f7);

    @Comment("文本按钮鼠标经过字体颜色")
    public static Color LINK_HOVER_FG = new Color(0xffffff);

    @Comment("标题字体颜色")
    public static Color TITLE_FG = new Color(0xffffff);

    @Comment("内容区域字体颜色")
    public static Color CONTENT_FG = new Color(0xffffff);

    @Comment("版本列表窗口版本项边框颜色")
    public static Color ITEM_BD = new Color(0xffffff);

    @Comment("版本列表窗口版本项选中边框颜色")
    public static Color ITEM_ACTIVE_BD = new Color(0X000000);

    @Comment("版本项内容字体颜色")
    public static Color ITEM_CONT_FG = new Color(0xffffff);

    /**
     * 加载主题
     */
    public static void loadTheme(){

        // getFields returns only public fields, so the private logger is left out of the loop.
        Field[] fields = Colors.class.getFields();
        Properties prop = new Properties();
        String theme = ConfigUtils.getIniValue("options", "patch_theme", "");
        // Example: patch_theme=dark gives <root>/Config/theme-dark.properties, while a blank value
        // gives <root>/Config/theme.properties.
        theme = StringUtils.isNotBlank(theme) ? "-" + theme : "";
        theme = ConfigUtils.getRootPath() + "/Config/theme" + theme + ".properties";
        File themeFile = new File(theme);
        // Without the file, the initial values declared above stay in effect.
        if (!themeFile.exists()){
            return;
        }
        try (FileInputStream in = new FileInputStream(themeFile)) {
            prop.load(in);
            for (Field field : fields) {
                try {
                    String color =  prop.getProperty(field.getName().toLowerCase());
                    // Only bare hex digits are accepted, with no # or 0x prefix; for example
                    // content_bg=123456 replaces CONTENT_BG with new Color(0x123456). A bad value
                    // in one field is logged and skipped without stopping the rest.
                    if (StringUtils.isNotBlank(color) && color.trim().matches("[0-9a-fA-F]+")){
                        FieldUtils.writeStaticField(field, new Color(Integer.parseInt(color.trim(), 16)));
                    }
                } catch (Exception e) {
                    log.error("color:" + field.getName(), e);
                }

            }
        } catch (Exception e) {
            log.error("load theme failed", e);
        }
    }

    /**
     * 生成配置文件
     * @param out
     */
    public static void createFile(String out){

        Field[] fields = Colors.class.getFields();
        StringBuffer prop = new StringBuffer();
        try {
            for (Field field : fields) {
                Color color = (Color)FieldUtils.readStaticField(field);
                // getRGB includes the alpha byte, so an opaque colour such as 0x123456 prints as
                // ff123456; stripping the ff gives 123456, the form loadTheme reads back. Other
                // alpha values keep all their digits.
                String hex = Integer.toHexString(color.getRGB());
                if (hex.length() == 8 && hex.startsWith("ff")){
                    hex = hex.substring(2);
                }
                Comment c = field.getAnnotation(Comment.class);
                if (c != null){
                    // The Comment text becomes a # line, which Properties skips as a comment when
                    // loadTheme loads the file.
                    prop.append("#" + c.value())
                            .append("\n");
                }
                prop.append(field.getName().toLowerCase())
                        .append("=")
                        .append(hex)
                        .append("\n");
            }
            FileUtils.write(out, prop.toString(), false);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    public static void main(String[] args) {
        // Writes the current colours to the given path as a starting theme file.
        createFile("e://logs/theme.properties");
    }
}
