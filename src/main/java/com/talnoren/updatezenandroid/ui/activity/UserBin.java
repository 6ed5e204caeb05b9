package com.talnoren.updatezenandroid.ui.activity;

/**
 * A team member's hash id with the member's number of updates, for sorting the team list so that
 * members with the most updates come first.
 */
public final class UserBin implements Comparable<UserBin> {

    private String _userHash;
    private int _updateCount;

    public String getUserHash() {
        return _userHash;
    }

    public void setUserHash(String userHash) {
        _userHash = userHash;
    }

    public int getUpdateCount() {
        return _updateCount;
    }

    public void setUpdateCount(int updateCount) {
        _updateCount = updateCount;
    }

    @Override
    public int compareTo(UserBin other) {
        return Integer.compare(other._updateCount, _updateCount);
    }
}
