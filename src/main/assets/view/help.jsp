<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>HRemote help</title>
<style>
body { font-family: sans-serif; font-size: 15px; color: #212121; margin: 12px; }
h2 { font-size: 17px; color: #1565C0; margin: 18px 0 6px; }
p, li { line-height: 1.5; }
</style>
</head>
<body>
<h1 id="title">Using HRemote</h1>

<h2>1. Plug in the emitter</h2>
<p>Plug the infrared emitter into the headphone jack and turn the media volume all the way up.
Point the emitter at the device you want to control. If your phone has Dolby or other sound
effects, turn them off: they change the signal.</p>

<h2>2. Add a remote</h2>
<ol>
<li>On the remote list, tap <b>Add</b> and choose the kind of device: TV, air conditioner,
set-top box or camera.</li>
<li>Choose the brand (for a set-top box, your province, city and operator).</li>
<li>Try the keys of the first code. If the device answers, tap <b>Save</b>; if not, tap
<b>Next code</b> until one works.</li>
<li>Give the remote a name and, if you like, a picture.</li>
</ol>
<p>You can keep up to ten remotes. If you know the model, search for it by name instead.</p>

<h2>3. Use a remote</h2>
<p>Tap a remote in the list to open its panel. Swipe up or down to see more keys. The gesture
button lets you change the volume and channel by swiping anywhere on the screen.</p>
<p>Hold a remote in the list and drag it to change the order. Hold it for the menu to edit or
delete it.</p>

<h2>4. Settings</h2>
<ul>
<li><b>Vibrate on key press</b>: a short vibration for each key.</li>
<li><b>Update the code library automatically</b>: new codes are fetched when you are online.</li>
<li><b>Screen orientation</b>: reverse portrait (handy with the emitter at the top), portrait,
or auto rotate.</li>
<li><b>Update now</b>: fetch the newest code library at once.</li>
</ul>

<h2>5. Nothing happens?</h2>
<ul>
<li>Check that the emitter is fully plugged in and the volume is at its highest.</li>
<li>Stand within a few metres of the device, with nothing in between.</li>
<li>Try another code during pairing, or update the code library.</li>
<li>Still stuck? Send us a note from <b>Feedback</b> or write to us from <b>Contact us</b>.</li>
</ul>
</body>
</html>
