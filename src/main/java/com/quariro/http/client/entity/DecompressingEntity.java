/*
 * Base for HTTP entities whose content is compressed: getContent hands the wrapped entity's stream
 * to decorate, and each call opens a fresh stream.
 */
package com.quariro.http.client.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a compressed entity; its content is the wrapped content, decompressed by decorate.
 */
public abstract class DecompressingEntity extends HttpEntityWrapper {

    public DecompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * Package-private, so only classes in this package can supply the decompressing stream.
     */
    abstract InputStream decorate(final InputStream wrapped) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        return decorate(wrappedEntity.getContent());
    }

    /**
     * The decompressed length is not known in advance.
     */
    @Override
    public long getContentLength() {
        return -1;
    }
}
