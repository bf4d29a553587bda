/*
 * Feeds the user home screen from ColumnModel and UserModel. Column data is fetched with
 * requestCates, then read back with getColumnList and split by inventtype into an interact list
 * and a dothing list for the view. The user ticket and dothing messages come from UserModel
 * callbacks, and several methods simply forward to UserModel. Request failures are ignored, so the
 * view is not told about them.
 */
package com.eldero.android.base.user.mvp;

import com.eldero.android.base.column.ColumnContract;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.List;

public class UserHomePresenter extends BasePresenterImp<UserConstract.UserHomeView> implements UserConstract.UserHomePresenter {
    private UserModel userModel;
    private ColumnModel columnModel;

    public UserHomePresenter() {
        columnModel = new ColumnModel();
        userModel = new UserModel();
    }

    @Override
    public UserEntity getUserMSg() {
        return userModel.getUser();
    }

    @Override
    public void loginout() {
        userModel.userLoginOut();
    }

    @Override
    public void deleteDothing() {
        userModel.deleteDothing();
    }

    @Override
    public void requestUserColumn(final String cid) {
        // The fetched list is not used directly; on success the columns are read again by cid
        // through getUserColumnList.
        columnModel.requestCates(cid, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> temp) {
                getUserColumnList(cid);
            }

            @Override
            public void requestFailed(String msg) {

            }
        });
    }

    @Override
    public void getUserColumnList(String cid) {
        List<ColumnEntity.ResourceEntity> columnEntityList = columnModel.getColumnList(cid);
        if (columnEntityList != null) {
            for (ColumnEntity.ResourceEntity entity : columnEntityList) {
                // An entry whose inventtype is 203 loads an interact list and one of 204 loads a
                // dothing list, both keyed by the entry's resourceId; other types are skipped. For
                // example, entries of types 203, 204 and 205 lead to one showInteract and one
                // showDothing call.
                if (entity.getInventtype().equals("203")) {
                    getInteractList(entity.getResourceId());
                } else if (entity.getInventtype().equals("204")) {
                    getDothingList(entity.getResourceId());
                }
            }
        }

    }

    @Override
    public void getInteractList(String cid) {
        // getInteractList and getDothingList pass whatever getColumnList returns, null included,
        // straight to the view.
        List<ColumnEntity.ResourceEntity> columnEntityList = columnModel.getColumnList(cid);
        view.showInteract(columnEntityList);
    }

    @Override
    public void getDothingList(String cid) {
        List<ColumnEntity.ResourceEntity> columnEntityList = columnModel.getColumnList(cid);
        view.showDothing(columnEntityList);
    }

    @Override
    public void requestUserTicket() {
        userModel.requestTicket(new UserConstract.RequestUserLoginCallback() {
            @Override
            public void realnameSuccessBack() {

            }

            @Override
            public void requestBack(String msg, UserEntity user) {

            }

            @Override
            public void requestTicket(String msg, String ticket) {
                // Only the ticket result is handled; the other callback methods are left empty for
                // this request.
                view.showUserInfo(ticket);
            }

            @Override
            public void requestDothing(String msg, List<UserDothing> list) {

            }
        });
    }

    @Override
    public void getDothingMSg() {
        // Reads the dothing list synchronously from UserModel, unlike reuqestDothingMsg, which
        // waits for a request.
        List<UserDothing> userDothings = userModel.getUserDothing();
        view.showUserDothingMsg(userDothings);
    }

    @Override
    public void reuqestDothingMsg() {
        userModel.requestUserDonthing(new UserConstract.RequestUserLoginCallback() {
            @Override
            public void realnameSuccessBack() {

            }

            @Override
            public void requestBack(String msg, UserEntity user) {

            }

            @Override
            public void requestTicket(String msg, String ticket) {

            }

            @Override
            public void requestDothing(String msg, List<UserDothing> list) {
                // The list is shown only when msg is empty; any other message leaves the view
                // unchanged.
                if (msg.equals("")){
                    view.showUserDothingMsg(list);
                }
            }
        });
    }
}
