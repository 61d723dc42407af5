/*
 * Serializable pair of a path and a class name held in public fields; the no-argument constructor
 * leaves both null.
 */
package com.jalvora.histor.backup.bean;

import java.io.Serializable;

public class PathData implements Serializable {
    public String path;
    public String className;

    public PathData(String path, String className) {
        this.path = path;
        this.className = className;
    }

    public PathData(){

    }

}
