/*
 * Makes the table entities Serializable, with a fixed serialVersionUID, so they can be carried in
 * Intent extras.
 */
package com.example.lovetearcher.model;

import java.io.Serializable;

/**
 * Base of the table entities.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
