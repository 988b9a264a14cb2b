/*
 * Serializable root for the entity classes, with a fixed version id.
 */
package com.sellara.base.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

}
