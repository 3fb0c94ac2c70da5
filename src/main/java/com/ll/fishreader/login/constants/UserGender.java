package com.ll.fishreader.login.constants;

/**
 * The user's sex as the server sends it: 1 male, 2 female, anything else undefined.
 */
public enum UserGender {
    UNDEFINED(0),
    MALE(1),
    FEMALE(2);

    private final int value;

    UserGender(int value) {
        this.value = value;
    }

    public static UserGender getGender(int value) {
        for (UserGender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return UNDEFINED;
    }
}
