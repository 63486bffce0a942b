/*
 * Whether the upgrade screen is idle or allocating points.
 */
package lanvenor.com;

enum UpgradeState {
  None, AllocatingPoints
}
