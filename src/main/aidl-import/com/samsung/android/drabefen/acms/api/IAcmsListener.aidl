package com.samsung.android.drabefen.acms.api;

// Declaration only: the interface is the hand-written IAcmsListener.java.
interface IAcmsListener {}
