/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.belmevo.libpro.data;

public class FTNewsSelectedTeamManager {
}
