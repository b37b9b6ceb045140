package com.samsung.android.drabefen.acms.logger;

import com.samsung.android.drabefen.util.AcsLog;

/**
 * The ACMS part's name for the program's logger.
 */
public class AcmsLog extends AcsLog {
}
