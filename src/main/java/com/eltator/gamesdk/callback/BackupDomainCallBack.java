/*
 * Receives the outcome of BaseService.initBackupDomain: the parsed list on success, or a code and
 * message; ServerCallsTest sees 500 on a server error.
 */
package com.eltator.gamesdk.callback;

import com.eltator.gamesdk.net.model.BackupDomainUrlBean;

/** Handed in by the game to hear how the backup-domain refresh ended. */
public interface BackupDomainCallBack {

    void initBackupDomainSucc(BackupDomainUrlBean backupDomainUrlBean);

    void initBackupDomainError(int code, String msg);
}
