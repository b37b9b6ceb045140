package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written INotificationListener_2.java.
interface INotificationListener_2 {}
