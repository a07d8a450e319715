/*
 * Holds what ByteTool.findAA55Segments returns: the bytes before the first AA 55 header, each
 * complete frame, and the bytes from where scanning stopped.
 */
package com.melnovel.melnovel.core.tools;

import java.util.List;

// 定义一个用于存储结果的 Hex 结构
public class HexResult {
    public byte[] beforeAA55;
    public List<byte[]> findAllSegments;
    public byte[] afterAA55;

    public HexResult(byte[] beforeAA55, List<byte[]> findAllSegments, byte[] afterAA55) {
        this.beforeAA55 = beforeAA55;
        this.findAllSegments = findAllSegments;
        this.afterAA55 = afterAA55;
    }
}
