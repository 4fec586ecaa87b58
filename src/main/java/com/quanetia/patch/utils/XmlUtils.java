/*
 * Reads and writes JAXB-annotated objects as XML files; a failed read is logged and returns null,
 * while a failed write is rethrown as IllegalStateException.
 */
package com.quanetia.patch.utils;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: xml 与对象互转(JAXB)
 */
public class XmlUtils {

    private static final Logger log = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * @return 文件不存在或无法读取时为 null
     */
    public static <T> T convertXmlToBean(Class<T> clazz, String path) {
        try {
            // A new JAXBContext is created on each call.
            return clazz.cast(JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new File(path)));
        } catch (Exception e) {
            log.error("read xml failed: " + path, e);
            return null;
        }
    }

    public static void convertBeanToXml(Object bean, String path) {
        try {
            File file = new File(path);
            // Missing parent directories are created, so the first write into a new folder
            // succeeds.
            file.getAbsoluteFile().getParentFile().mkdirs();
            Marshaller marshaller = JAXBContext.newInstance(bean.getClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(bean, file);
        } catch (Exception e) {
            throw new IllegalStateException("write xml failed: " + path, e);
        }
    }
}
