/*
 * Kinds of preload URL: web, image, video, or none at all.
 */
package com.calletro.model;

public enum APPreloadURLType {
    Web, Image, Video, None
}
