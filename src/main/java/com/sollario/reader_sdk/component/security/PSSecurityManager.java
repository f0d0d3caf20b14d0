package com.sollario.reader_sdk.component.security;


public class PSSecurityManager implements ISecurityManager {
}
