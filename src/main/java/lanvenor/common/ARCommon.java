/*
 * Shared constants: integer codes for login, account and packet messages, and enums for screens,
 * level, login, user-creation and game states.
 */
package lanvenor.common;

public class ARCommon
{
	public static final int ACCOUNT_LOGIN=1;
	public static final int NEW_ACCOUNT_REQUEST=2;
	public static final int ACCOUNT_INFO_PACKET=10;
	public static final int USER_INFO_PACKET=11;
	public static final int TEXT_PACKET=12;
	
	public enum  CurrentScreen {SelectCharacter,MainMenu,Options,PickingLevel,Scoreboard,Playing,Paused,Help,CharacterUpgrade,Store,MultiplayerGameOver,MultiplayerGameStart}
	public enum  LevelState {Flying,Exploding,Dead,NoGame}
	/**
	 * ARGameItem maps integers to this enum by ordinal, so reordering or inserting values changes
	 * the meaning of stored numbers.
	 */
	public enum ItemType {Ship,Weapon}
	public enum LoginState {NewConnection,AccountAccessed,UserSelected,Initializing}
	public enum CreateUserStatus {Success,NameExists,Failed}
	public enum GameState {Started,Ready,Waiting,Found,None,Over}
}
