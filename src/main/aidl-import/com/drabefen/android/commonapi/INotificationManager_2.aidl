package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written INotificationManager_2.java.
interface INotificationManager_2 {}
