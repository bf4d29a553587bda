package com.eldero.android.base.user.mvp;

import com.eldero.android.application.MyApplication;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * The user's session: the logged-in user kept in the database.
 */
public class UserModel {
    private DbManager db;

    public UserModel() {
        db = MyApplication.getDb();
    }

    /** The logged-in user, or null when nobody is logged in. */
    public UserEntity getUser() {
        try {
            return db.selector(UserEntity.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
