package app.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PttpMessage;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;
import app.attachment.IconFactory;

/**
 * Long-press handler for a message row. It opens a dialog with a single Delete entry, and the
 * choice goes to DialogActionListener with type 2.
 */
public final class MessageDeleteListener implements View.OnLongClickListener {

  public final MessagesFragment.MessageAdapter owner;
  public final PttpMessage message;

  /**
   * Creates a new message delete listener
   * @param owner ref to the MessageAdapter owner
   * @param message message to be cached
   */
  public MessageDeleteListener(final MessagesFragment.MessageAdapter owner, final PttpMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final boolean onLongClick(final View v) {
    final MessagesFragment.MessageAdapter owner = this.owner;
    final PttpMessage message = this.message;

    final MaterialSimpleListAdapter simpleAdapter = new MaterialSimpleListAdapter(new DialogActionListener(owner, message, 2));
    final CommunityMaterial.Icon icon = CommunityMaterial.Icon.cmd_delete;
    final MaterialSimpleListItem.Builder itemBuilder = new MaterialSimpleListItem.Builder(owner.fragment.getActivity());
    itemBuilder.content(owner.fragment.getResources().getString(R.string.LabelDelete));
    itemBuilder.icon(IconFactory.getDrawerIcon(icon));
    itemBuilder.iconPaddingDp(10);
    itemBuilder.backgroundColorRes(R.color.material_grey);
    itemBuilder.id(0); // item id, read back by the list callback
    final MaterialSimpleListItem item = itemBuilder.build();

    // fill list
    simpleAdapter.add(item);
    final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(owner.context);
    // The title is the group's name for type-2 (group) messages and the peer's name otherwise. The
    // matching getter must not return null, or this throws.
    dialogBuilder.title(message.getType() == 2
      ? message.getGroup().getName()
      : message.getPeer().getName());
    dialogBuilder.autoDismiss(true);
    dialogBuilder.cancelable(true);
    dialogBuilder.canceledOnTouchOutside(true);
    dialogBuilder.adapter(simpleAdapter, null);
    dialogBuilder.show();

    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
