package com.dji.gimbal.util;

/**
 * Field type of LoginActivity and RegisterActivity (mChecker). Nothing in the app creates or calls
 * one: the account checks are done by CloudUser in the core service.
 */
public class CloudChecker {
}
