package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class HealthPlanEntity implements Serializable {
}
