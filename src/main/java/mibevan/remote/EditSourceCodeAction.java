package mibevan.remote;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.Operator;

import mibevan.interfaces.Constants;
import mibevan.interfaces.OpenAndActivate;

import java.awt.event.ActionEvent;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.JFrame;

/**
 * <p>
 * Serves the request for editing the implementation of an operator, if any.
 * </p>
 * 
 */
public class EditSourceCodeAction extends ResourceAction {

	private static final long serialVersionUID = 6514541077380093077L;

	private MainFrame mainFrame;

	public EditSourceCodeAction(MainFrame mainFrame) {
		super(true, "ide2rm.editsource");
		this.mainFrame = mainFrame;
		setCondition(0, 1);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Operator op = mainFrame.getFirstSelectedOperator();
		if (op == null) {
			SwingTools.showMessageDialog("ide2rm.no_op");
			return;
		}
		String className = op.getClass().getName();
		String namespace = op.getOperatorDescription().getProviderNamespace();
		try {
			// Looks up the registry on the local host at the SolreVex-to-Eclipse port. If
			// nothing is bound under OPENER, the NotBoundException is reported in the error dialog
			// below.
			Registry registry = LocateRegistry.getRegistry(Constants.RMI_PORT_RM2E);
			OpenAndActivate controller = (OpenAndActivate) registry.lookup(OpenAndActivate.OPENER);
			boolean isOpened;
			try {
				isOpened = controller.open(className, namespace);
			} catch (ServerException se) {
				// Any other server-side failure is rethrown and reported by the outer error
				// dialog.
				if (se.getCause() instanceof UnmarshalException) {
					/*
					 * The remote side could not unmarshal the two-argument
					 * call, so fall back to the single-argument one.
					 */
					isOpened = controller.open(className);
				} else
					throw se;
			}
			if (!isOpened) {
				SwingTools.showMessageDialog("ide2rm.not_editable");
				return;
			}
		} catch (RemoteException | NotBoundException e1) {
			SwingTools.showSimpleErrorMessage("ide2rm.remote", e1);
			return;
		}

		/*
		 * Retrieve the extended state of the SolreVex window and change it
		 * iconifying the window.
		 */
		int state = mainFrame.getExtendedState();
		// OR-ing keeps the other state bits, such as maximized, so restoring the window brings
		// back its previous layout. This runs only after the editor was opened.
		state |= JFrame.ICONIFIED;
		mainFrame.setExtendedState(state);
	}
}
