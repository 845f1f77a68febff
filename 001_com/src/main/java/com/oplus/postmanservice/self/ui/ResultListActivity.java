/*
 * Declares an empty class with no fields or methods.
 */
package com.oplus.postmanservice.self.ui;

public class ResultListActivity {
}
