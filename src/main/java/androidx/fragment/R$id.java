/*
 * Exposes three static integer identifiers; the fields are not final, so other code can reassign
 * them.
 */
package androidx.fragment;

public final class R$id {
  public static int fragment_container_view_tag = 0x7f0800c2;

  public static int special_effects_controller_view_tag = 0x7f08018d;

  public static int visible_removing_fragment_view_tag = 0x7f0801e2;
}
