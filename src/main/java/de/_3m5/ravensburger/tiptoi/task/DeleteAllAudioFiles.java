/*
 * Declares a class with no members.
 */
package de._3m5.ravensburger.tiptoi.task;

public class DeleteAllAudioFiles {
}
