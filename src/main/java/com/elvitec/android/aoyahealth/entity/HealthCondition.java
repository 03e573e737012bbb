/*
 * Serializable class with no fields, so its instances carry no state.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class HealthCondition implements Serializable {
}
