package com.wellero.android.cprm;

/**
 * The kind of account a user logs in with; stored by name in TCCDataCenter.
 */
public enum AccountType {
    Dealer, Employee, All, Unknown;

    /** Maps a stored name back; null or an unknown name gives Unknown. */
    public static AccountType toAccountType(String name) {
        for (AccountType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return Unknown;
    }
}
