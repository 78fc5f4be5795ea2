package unnamed;

/** Stand-in for the startup SDK's update notice, which the application names by class. */
public class TheProductHasBeenUpdated {
}
