package com.belvilio.mmutils.share.douban;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * The image part of a Douban post. FilePart writes the file name in its Content-Disposition as
 * ASCII, which garbles other names; this part writes the field and file names in its own charset
 * (e.g. UTF-8) instead.
 */
public class DoubanFilePart extends FilePart {

    public DoubanFilePart(String name, String fileName, File file, String contentType, String charset)
            throws FileNotFoundException {
        super(name, fileName, file, contentType, charset);
    }

    @Override
    protected void sendDispositionHeader(OutputStream out) throws IOException {
        out.write(CONTENT_DISPOSITION_BYTES);
        out.write(QUOTE_BYTES);
        out.write(EncodingUtil.getBytes(getName(), getCharSet()));
        out.write(QUOTE_BYTES);
        String fileName = getSource().getFileName();
        if (fileName != null) {
            out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
            out.write(QUOTE_BYTES);
            out.write(EncodingUtil.getBytes(fileName, getCharSet()));
            out.write(QUOTE_BYTES);
        }
    }
}
