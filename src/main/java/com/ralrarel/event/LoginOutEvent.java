/*
 * Has no fields, so only its type carries meaning to receivers.
 */
package com.ralrarel.event;

import java.io.Serializable;

/**
 * @describe：退出登录 event
 */
public class LoginOutEvent implements Serializable {

    public LoginOutEvent() {
    }

}
