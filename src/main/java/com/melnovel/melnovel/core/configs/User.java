/*
 * Immutable person profile whose attributes are nullable Integer values taken from the caller
 * without checks; the shorter constructor fills the two cycle fields with 1.
 */
package com.melnovel.melnovel.core.configs;

public final class User {
    public User(Integer sex, Integer age, Integer smoking, Integer height, Integer weight, Integer month, Integer day) {
        this.sex = sex;
        this.age = age;
        this.smoking = smoking;
        this.height = height;
        this.weight = weight;
        this.month = month;
        this.day = day;
    }

    public User(Integer sex, Integer age, Integer smoking, Integer height, Integer weight) {
        this.sex = sex;
        this.age = age;
        this.smoking = smoking;
        this.height = height;
        this.weight = weight;
        // Chained assignment autoboxes 1 into both month and day.
        this.month = this.day = 1;
    }

    public final Integer sex;   //性别
    public final Integer age;   //年龄
    public final Integer smoking;   //是否吸烟
    public final Integer height;   //身高
    public final Integer weight;   //体重
    public final Integer month;   //月经周期
    public final Integer day;   //月经持续
}
