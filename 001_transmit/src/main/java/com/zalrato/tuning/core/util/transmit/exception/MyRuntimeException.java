/*
 * Unchecked exception that carries only a message.
 */
package com.zalrato.tuning.core.util.transmit.exception;

public class MyRuntimeException extends RuntimeException{
    public MyRuntimeException(String message){
        super(message);
    }
}
