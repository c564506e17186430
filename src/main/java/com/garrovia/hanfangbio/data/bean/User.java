package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobUser;

/**
 * 登录用户。Adds nothing to BmobUser; the username and email it inherits are what the start screen
 * checks.
 */
public class User extends BmobUser {
}
