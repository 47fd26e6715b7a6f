package solvitix.model.palio;

/**
 * What other objects may see of a Palio object's model. Nothing is published yet.
 */
public class PalioPublicModel {
}
