package com.galvavik.core.api.result;

import java.io.Serializable;

/**
 * The data of one answer of the remote API; each call answers with its own subclass.
 */
public class ResultData implements Serializable {
}
