package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IEventMappingListener_2.java.
interface IEventMappingListener_2 {}
