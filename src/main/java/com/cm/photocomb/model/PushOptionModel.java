package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Options part of a push (PushResultModel.options); no option is read.
 */
public class PushOptionModel implements Serializable {
}
