/* Stand-in for the exam module's record of an exam a pupil is invited to: the app only passes lists of it on. */
package com.ctb.cuotibenexam.util;

public class InviteShouldSearchExamInfo {
}
