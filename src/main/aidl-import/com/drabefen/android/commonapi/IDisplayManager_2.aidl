package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IDisplayManager_2.java.
interface IDisplayManager_2 {}
