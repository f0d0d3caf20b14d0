/*
 * Holds a failure's return code and error message as strings.
 */
package com.dorbeza.paywall.network.response;

public class ErrorResponse {
         public String returnCode;

        public String errMsg;
}
