package com.belvilio.mmutils.share.douban;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.httpclient.methods.multipart.FilePart;

/**
 * The image part of a Douban post: a FilePart built from the field name, file name, file,
 * content type and charset.
 */
public class DoubanFilePart extends FilePart {

    public DoubanFilePart(String name, String fileName, File file, String contentType, String charset)
            throws FileNotFoundException {
        super(name, fileName, file, contentType, charset);
    }
}
