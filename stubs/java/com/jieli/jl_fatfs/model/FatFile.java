// Stand-in for the JieLi FAT file system library (not on Maven Central): a file on the watch.
package com.jieli.jl_fatfs.model;

public class FatFile {

    private final String name;
    private final long size;

    public FatFile(String name, long size) {
        this.name = name;
        this.size = size;
    }

    @Override
    public String toString() {
        return "FatFile{name=" + name + ", size=" + size + "}";
    }
}
