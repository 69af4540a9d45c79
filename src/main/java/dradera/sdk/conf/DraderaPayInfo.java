/*
 * Plain mutable holder for one pay request, with a getter and setter for each field and no checks
 * or conversions. Every field keeps Java's default until set: null for the strings, 0 for the ints
 * and 0.0f for amount. Nothing is validated here, so a missing token or goods id only shows up
 * where the object is used.
 */
package dradera.sdk.conf;

/**
 * One pay request: the logged-in user, the goods and the game role it is bought for.
 */
public class DraderaPayInfo {

	private String token;
	/**
	 * An int, unlike the string ids for goods, server and role.
	 */
	private int userId;
	private String goodsId;
	private String goodsName;
	/**
	 * A float, so a price such as 4.99 is kept as the nearest float, not exactly.
	 */
	private float amount;
	private String gameTradeNo;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getGameTradeNo() {
		return gameTradeNo;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}
}
