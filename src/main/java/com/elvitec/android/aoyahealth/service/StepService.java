package com.elvitec.android.aoyahealth.service;

public class StepService extends android.app.Service {
}
