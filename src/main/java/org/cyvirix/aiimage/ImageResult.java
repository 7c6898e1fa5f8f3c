/*
 * Carries the error code a native fetch reports beside the returned bytes.
 */
package org.cyvirix.aiimage;

class ImageResult {
    public String type;
    public int error;
}
