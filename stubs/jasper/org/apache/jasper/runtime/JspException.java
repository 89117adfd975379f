// Stand-in for the exception class of the old JSP runtime that the compiled pages' _jspx_init
// declares. No Jasper served today holds it; it is a plain Exception and nothing throws it.
package org.apache.jasper.runtime;

public class JspException extends Exception {

    public JspException() {
    }

    public JspException(String msg) {
        super(msg);
    }
}
