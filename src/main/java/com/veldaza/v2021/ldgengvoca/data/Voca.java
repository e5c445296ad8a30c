package com.veldaza.v2021.ldgengvoca.data;

/**
 * 단어 한 개. seq는 그 DAY 안에서의 1부터 시작하는 순서.
 */
public class Voca {
    public int _id;
    public int day;
    public int seq;
    public String word;
    public String wholeMeaningType1;
    public String wholeMeaningValue1;
    public String wholeMeaningType2;
    public String wholeMeaningValue2;
    public String examplePhrase;
    public String exampleMeaning;
}
