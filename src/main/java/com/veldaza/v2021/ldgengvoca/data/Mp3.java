package com.veldaza.v2021.ldgengvoca.data;

/**
 * MP3 재생 목록의 한 항목. vocaIndex는 DAY 안에서의 단어 순서(1부터).
 */
public class Mp3 {
    public int index;
    public int day;
    public int vocaIndex;
    public String url;

    public Mp3(int index, int day, int vocaIndex, String url) {
        this.index = index;
        this.day = day;
        this.vocaIndex = vocaIndex;
        this.url = url;
    }
}
