/*
 * Reads and changes approval managers and their waiting users in the Bmob cloud backend through
 * one shared instance, reporting results through the caller's callback rather than a return value.
 * The loaders run one equality query on a phone number. The three write operations first save the
 * given manager and only then act on records keyed by the user's needApprovalNumber: approval
 * marks every matching user approved and batch-updates them, while cancelApproval and
 * removeApproval run the same steps, batch-deleting matching managers and then matching users.
 * Each stage starts only inside the previous stage's success branch, so a failure ends the chain
 * at onSaveFail.
 */
package com.garrovia.hanfangbio.data.remote;

import android.util.Log;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.UpdateListener;

import com.garrovia.hanfangbio.data.ApprovalDataSource;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the singleton reference; each method builds its own query and reports to
 * the callback it was given.
 */
public class ApprovalRemoteRepository implements ApprovalDataSource {

    /**
     * Created lazily by getInstance and never reset, so it lives as long as the class stays
     * loaded.
     */
    private static ApprovalRemoteRepository INSTANCE = null;

    /**
     * Returns the shared repository, creating it on the first call; the second null check inside
     * the lock stops two threads that both saw null from each constructing an instance.
     */
    public static ApprovalRemoteRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (ApprovalRemoteRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApprovalRemoteRepository();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadApprovalManager(String phoneNumber, LoadApprovalManagerCallback callback) {
        // Matches managers whose phoneNumber column equals the given number exactly.
        BmobQuery<ApprovalManager> query = new BmobQuery<>();
        query.addWhereEqualTo("phoneNumber",phoneNumber);
        query.findObjects(new FindListener<ApprovalManager>() {
            @Override
            public void done(List<ApprovalManager> list, BmobException e) {
                // The list is read only when no exception was reported.
                if(e ==null){
                    int count = list.size();
                    Log.i("Robin", "loadApprovalManager: "+count);
                    // An empty match counts as a successful lookup: the callback gets null through
                    // onApprovalManagerLoaded, not onDataNotAvailable, so the caller must handle a
                    // null manager.
                    if(count==0){
                        callback.onApprovalManagerLoaded(null);
                    }else{
                        // With several matches, only the first in the returned order is passed on
                        // and the rest are ignored.
                        callback.onApprovalManagerLoaded(list.get(0));
                    }
                }else{
                    Log.e("Robin","error: "+e.getMessage());
                    // A query error reaches the caller only as onDataNotAvailable; the exception
                    // message is logged, not passed on.
                    callback.onDataNotAvailable();
                }
            }
        });
    }

    @Override
    public void loadApprovalUser(String phoneNumber, LoadApprovalUserCallback callback) {
        BmobQuery<ApprovalUser> query = new BmobQuery<>();
        // Filters on the needApprovalNumber column, the same key the write operations below use to
        // find users.
        query.addWhereEqualTo("needApprovalNumber", phoneNumber);
        query.findObjects(new FindListener<ApprovalUser>() {
            @Override
            public void done(List<ApprovalUser> list, BmobException e) {
                if (e == null) {
                    int count = list.size();
                    Log.i("Robin", "loadApprovalUser: "+count);
                    // Unlike loadApprovalManager, an empty result is reported exactly like a query
                    // error, so the caller cannot tell the two apart.
                    if (count == 0) {
                        callback.onDataNotAvailable();
                    } else {
                        // The whole matching list is passed on, in the order Bmob returned it.
                        callback.onApprovalUserLoaded(list);
                    }
                } else {
                    Log.e("Robin", "error: " + e.getMessage());
                    callback.onDataNotAvailable();
                }
            }
        });
    }

    /**
     * Approves every user filed under user's needApprovalNumber, not only the given user; the user
     * argument supplies just that key. A null manager makes the method return without calling the
     * callback at all.
     */
    @Override
    public void approval(ApprovalManager manager, final ApprovalUser user, final onSaveApprovalUserCallback callback) {
        if (manager != null) {
            // Saves the manager's current field values first; the user batch runs only after this
            // update succeeds, so a failed save leaves every user unchanged.
            manager.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        //获取审核人所添加的全部用户
                        //然后批量更新这些用户的审批状态
                        final BmobQuery<ApprovalUser> query = new BmobQuery<>();
                        // Example: if user's needApprovalNumber is N and three users are stored
                        // under N, all three are fetched, flagged and sent in one batch.
                        query.addWhereEqualTo("needApprovalNumber", user.getNeedApprovalNumber());
                        query.findObjectsObservable(ApprovalUser.class)
                                .map(list -> {
                                    // Copied into a List<BmobObject> because the batch call takes
                                    // that element type rather than List<ApprovalUser>.
                                    List<BmobObject> needUserList = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        ApprovalUser approvalUser = list.get(i);
                                        Log.e("Repository", "approvalUser1: "+approvalUser );
                                        // Sets the flag only on the in-memory copy; it reaches the
                                        // server through the updateBatch call below.
                                        approvalUser.setApprovalStatus(true);
                                        needUserList.add(approvalUser);
                                    }
                                    Log.e("Repository", "size: "+needUserList.size() );
                                    return needUserList;
                                }).subscribeOn(Schedulers.newThread())
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        approvalUsers -> {
                                            new BmobBatch().updateBatch(approvalUsers).doBatch(new QueryListListener<BatchResult>() {
                                                @Override
                                                public void done(List<BatchResult> list, BmobException e) {
                                                    if(e==null){
                                                        // A null or empty result list counts as failure even
                                                        // without an exception and is reported with the
                                                        // fixed text 审核失败.
                                                        if(list!=null && list.size()!=0){
                                                            //审核成功
                                                            callback.onSaveSuccessful("审核成功");
                                                        }else {
                                                            callback.onSaveFail("审核失败");
                                                        }
                                                    }else {
                                                        //批量更新失败
                                                        callback.onSaveFail(""+e.getMessage());
                                                    }
                                                }
                                            });
                                        },
                                        throwable -> {
                                            // An error from the query or the map step arrives here
                                            // instead of in the batch listener.
                                            callback.onSaveFail(""+throwable.getMessage());
                                        }
                                );
                    } else {
                        // Prefixing with an empty string turns a null message into the text "null"
                        // rather than passing null to onSaveFail; the other failure paths below
                        // use the same form.
                        callback.onSaveFail(""+e.getMessage());
                    }
                }
            });
        }
    }

    //    删除
    @Override
    public void cancelApproval(ApprovalManager manager, ApprovalUser user,final onSaveApprovalUserCallback callback) {
        // Deletes every manager whose phoneNumber equals user's needApprovalNumber, then every
        // user filed under that number; a null manager returns without any callback.
        if(manager!=null){
            // As in approval, the manager is saved first and the deletions run only when that save
            // succeeds.
            manager.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if(e==null){
                        final BmobQuery<ApprovalManager> query = new BmobQuery<>();
                        // The user's needApprovalNumber is matched against the manager table's
                        // phoneNumber column, so one key selects managers here and users in the
                        // next query.
                        query.addWhereEqualTo("phoneNumber",user.getNeedApprovalNumber());
                        // The map only copies the found managers into a List<BmobObject> for
                        // deleteBatch; an empty match still yields a list.
                        query.findObjectsObservable(ApprovalManager.class).map(list -> {
                                    List<BmobObject> delList = new ArrayList<>();
                                    for(int i = 0;i<list.size();i++){
                                        delList.add(list.get(i));
                                    }
                                    return delList;
                                }).subscribeOn(Schedulers.newThread())
                                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                                        deleteList ->{
                                            new BmobBatch().deleteBatch(deleteList).doBatch(new QueryListListener<BatchResult>() {
                                                @Override
                                                public void done(List<BatchResult> list, BmobException e) {
                                                    // Users are queried only after the manager deletion
                                                    // succeeds; if it fails, no user is touched.
                                                    if(e==null){
                                                        //从审核人名单中删除了此审核人
                                                        //然后批量删除这些用户
                                                        final BmobQuery<ApprovalUser> query = new BmobQuery<>();
                                                        query.addWhereEqualTo("needApprovalNumber", user.getNeedApprovalNumber());
                                                        query.findObjectsObservable(ApprovalUser.class)
                                                                .map(users -> {
                                                                    List<BmobObject> needUserList = new ArrayList<>();
                                                                    for (int i = 0; i < users.size(); i++) {
                                                                        ApprovalUser approvalUser = users.get(i);
                                                                        // The objects are deleted next, so this flag is set
                                                                        // only on the in-memory copies.
                                                                        approvalUser.setApprovalStatus(false);
                                                                        needUserList.add(approvalUser);
                                                                    }
                                                                    return needUserList;
                                                                }).subscribeOn(Schedulers.newThread())
                                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(
                                                                        approvalUsers -> {
                                                                            // Removes every user found by the second query in
                                                                            // one batch request.
                                                                            new BmobBatch().deleteBatch(approvalUsers).doBatch(new QueryListListener<BatchResult>() {
                                                                                @Override
                                                                                public void done(List<BatchResult> list, BmobException e) {
                                                                                    // Success depends only on the absence of an
                                                                                    // exception; the result list is not checked as it is
                                                                                    // in approval.
                                                                                    if(e==null){
                                                                                        callback.onSaveSuccessful("successed");
                                                                                    }else {
                                                                                        //批量删除失败
                                                                                        callback.onSaveFail(""+e.getMessage());
                                                                                    }
                                                                                }
                                                                            });
                                                                        },
                                                                        throwable -> {
                                                                            // Errors from the user query surface here after the
                                                                            // managers are already deleted, so a failure at this
                                                                            // point leaves managers removed and users still
                                                                            // present.
                                                                            callback.onSaveFail(""+throwable.getMessage());
                                                                        }
                                                                );
                                                    }else{
                                                        callback.onSaveFail(""+e.getMessage());
                                                    }
                                                }
                                            });
                                        },
                                        throwable -> {
                                            // Errors from the manager query surface here, before
                                            // anything has been deleted.
                                            callback.onSaveFail(""+throwable.getMessage());
                                        });
                    }else{
                        // A failed manager save stops the chain before any query runs.
                        callback.onSaveFail(""+e.getMessage());
                    }
                }
            });
        }
    }

    //移除
    @Override
    public void removeApproval(ApprovalManager manager, ApprovalUser user, final onSaveApprovalUserCallback callback) {
        // Runs the same steps as cancelApproval: save the manager, delete managers whose
        // phoneNumber equals user's needApprovalNumber, then delete every user under that number.
        // A change to one of the two methods is not picked up by the other, and a null manager
        // returns without any callback.
        if(manager!=null){
            manager.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if(e==null){
                        final BmobQuery<ApprovalManager> query = new BmobQuery<>();
                        // Same key mapping as cancelApproval: the user's needApprovalNumber
                        // selects manager records by their phoneNumber.
                        query.addWhereEqualTo("phoneNumber",user.getNeedApprovalNumber());
                        query.findObjectsObservable(ApprovalManager.class).map(list -> {
                            List<BmobObject> delList = new ArrayList<>();
                            for(int i = 0;i<list.size();i++){
                                delList.add(list.get(i));
                            }
                            return delList;
                        }).subscribeOn(Schedulers.newThread())
                                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                                        deleteList ->{
                                            new BmobBatch().deleteBatch(deleteList).doBatch(new QueryListListener<BatchResult>() {
                                                @Override
                                                public void done(List<BatchResult> list, BmobException e) {
                                                    if(e==null){
                                                        //移除了一个审批人员
                                                        //获取审核人所添加的全部用户
                                                        //然后批量删除这些属于审核人的用户
                                                        final BmobQuery<ApprovalUser> query = new BmobQuery<>();
                                                        // Reached only after the manager batch deletion has
                                                        // succeeded.
                                                        query.addWhereEqualTo("needApprovalNumber", user.getNeedApprovalNumber());
                                                        query.findObjectsObservable(ApprovalUser.class)
                                                                .map(users -> {
                                                                    List<BmobObject> needUserList = new ArrayList<>();
                                                                    for (int i = 0; i < users.size(); i++) {
                                                                        ApprovalUser approvalUser = users.get(i);
                                                                        approvalUser.setApprovalStatus(false);
                                                                        needUserList.add(approvalUser);
                                                                    }
                                                                    return needUserList;
                                                                }).subscribeOn(Schedulers.newThread())
                                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(
                                                                        approvalUsers -> {
                                                                            // One batch request removes all users matched by the
                                                                            // second query.
                                                                            new BmobBatch().deleteBatch(approvalUsers).doBatch(new QueryListListener<BatchResult>() {
                                                                                @Override
                                                                                public void done(List<BatchResult> list, BmobException e) {
                                                                                    if(e==null){
                                                                                        // Reports the fixed text successed whatever the
                                                                                        // batch result list contains.
                                                                                        callback.onSaveSuccessful("successed");
                                                                                    }else {
                                                                                        //批量删除失败
                                                                                        callback.onSaveFail(""+e.getMessage());
                                                                                    }
                                                                                }
                                                                            });
                                                                        },
                                                                        throwable -> {
                                                                            // A failure here leaves the managers already deleted
                                                                            // while the users remain.
                                                                            callback.onSaveFail(""+throwable.getMessage());
                                                                        }
                                                                );
                                                    }else{
                                                        callback.onSaveFail(""+e.getMessage());
                                                    }
                                                }
                                            });
                                        },
                                        throwable -> {
                                            // The manager query failed; no record has been deleted
                                            // at this point.
                                            callback.onSaveFail(""+throwable.getMessage());
                                        });
                    }else{
                        // The manager save failed, so no query was started.
                        callback.onSaveFail(""+e.getMessage());
                    }
                }
            });
        }
    }
}
