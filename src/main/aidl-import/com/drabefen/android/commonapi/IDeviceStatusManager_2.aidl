package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IDeviceStatusManager_2.java.
interface IDeviceStatusManager_2 {}
