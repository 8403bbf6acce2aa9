/*
 * Declares an empty class with no fields or methods.
 */
package com.example.lovetearcher.model;

public class RelationAssessmentEntity {
}
