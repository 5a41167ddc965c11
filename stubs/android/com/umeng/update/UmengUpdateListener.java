// Stand-in for Umeng update's listener, told the result of UmengUpdateAgent.forceUpdate.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
