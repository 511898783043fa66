/*
 * Location and extension of recorded stream files, relative to application resources.
 */
package org.renraren.server.webapp.video;

public interface BxApplicationConfig {

    final static String STREAMS_DIRECTORY = "streams/";
    final static String STREAM_EXTENSION = "flv";

}
